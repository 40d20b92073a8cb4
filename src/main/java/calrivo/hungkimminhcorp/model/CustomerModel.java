/*
 * Customer record that only has getters, so its fields are filled by deserialization. The tests
 * build it from JSON keys that match these capitalized names, and it is Serializable so
 * Utilities.writeListToFile can save it.
 */
package calrivo.hungkimminhcorp.model;

import java.io.Serializable;

public class CustomerModel implements Serializable {
    private String CustomerId;
    private String CustomerName;
    private String Email;
    private String Mobile;
    private String Password;

    public String getCustomerId() {
        return CustomerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getEmail() {
        return Email;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getPassword() {
        return Password;
    }
}
