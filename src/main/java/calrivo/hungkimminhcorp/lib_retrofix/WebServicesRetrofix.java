/*
 * Builds each endpoint URL once from Config.BASE_URL with a trailing '?', so a caller adds only
 * the query, as in GetNewsComment + "BookId=1". Values are appended as given, and nothing here
 * encodes them.
 */
package calrivo.hungkimminhcorp.lib_retrofix;

import calrivo.hungkimminhcorp.config.Config;

// Endpoints of the app's server; callers append "Name=value&..."
public class WebServicesRetrofix {
    public static final String SIGNUP_CUSTOMER = Config.BASE_URL + "SignupCustomer?";
    public static final String LOGIN_BY_FACEBOOK = Config.BASE_URL + "LoginByFacebook?";
    public static final String UPDATE_CUSTOMER_INFO = Config.BASE_URL + "UpdateCustomerInfo?";
    public static final String UPDATE_CUSTOMER_PASSWORD = Config.BASE_URL + "UpdateCustomerPassword?";
    public static final String GetNewsComment = Config.BASE_URL + "GetNewsComment?";
    public static final String GetNewsCommentChild = Config.BASE_URL + "GetNewsCommentChild?";
    public static final String LikeNewsComment = Config.BASE_URL + "LikeNewsComment?";
    public static final String UnlikeNewsComment = Config.BASE_URL + "UnlikeNewsComment?";
}
