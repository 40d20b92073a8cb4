/*
 * Provides two kinds of local storage. The instance methods keep the signed-in customer id in the
 * "Utilities" preferences file. The static methods Java-serialize one object to an app-private
 * file and read it back, which the tests use for the CustomerModel under Cache.CUSTOMER.
 */
package calrivo.hungkimminhcorp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Utilities {
    private static final String CUSTOMER_ID = "CustomerId";
    private SharedPreferences sp;

    public Utilities(Context context) {
        sp = context.getSharedPreferences("Utilities", Context.MODE_PRIVATE);
    }

    public void setCustomerID(String customerId) {
        sp.edit().putString(CUSTOMER_ID, customerId).apply();
    }

    public String getCustomerID() {
        // An empty string, not null, means no customer id was stored.
        return sp.getString(CUSTOMER_ID, "");
    }

    // Writes one object, Java-serialized, to a file of that name in the app's files folder
    public static void writeListToFile(Context context, Object object, String fileName) {
        // MODE_PRIVATE replaces any existing file of that name, and try-with-resources closes the
        // stream even if writeObject throws.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            // The error is only printed, so the caller returns normally whether or not the file
            // was written.
            e.printStackTrace();
        }
    }

    /**
     * openFileInput throws FileNotFoundException, an IOException, when the file does not exist.
     * The caller has to cast the result to the type it expects.
     */
    public static Object loadListFromFile(Context context, String fileName) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return in.readObject();
        }
    }
}
