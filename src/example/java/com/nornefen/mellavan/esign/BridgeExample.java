package com.nornefen.mellavan.esign;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does the DCloud runtime's part under Robolectric: the App comes up from the manifest, an
 * Activity stands for the runtime's main window, and each call of -Dcalls="method arg arg; method"
 * goes to MyJavascriptInterface by name, with the Activity first where the method takes a Context.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    @Test
    public void run() throws Exception {
        // Gives Robolectric an external storage root, so calls that write under external storage
        // have a place to put files.
        ShadowEnvironment.addExternalDir("sdcard");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyJavascriptInterface bridge = new MyJavascriptInterface();
        // Face results arrive through this callback, not through the call's return value, so they
        // are printed here.
        bridge.setFaceResult((flag, msg) -> System.out.println("face result: " + flag + " " + msg));
        // With no -Dcalls, only "test" runs. For example, "getAppVersionName; testOneParams a b"
        // runs two calls, and the first is given the Activity.
        for (String call : System.getProperty("calls", "test").split(";")) {
            List<String> words = new ArrayList<>(Arrays.asList(call.trim().split("\\s+")));
            // The first word is the method name and the rest are its arguments, all passed as
            // strings.
            String name = words.remove(0);
            Object result = "no such call";
            for (Method method : MyJavascriptInterface.class.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // True when the first parameter is any type an Activity can be assigned to, such
                // as Context.
                boolean takesContext = types.length > 0 && types[0].isAssignableFrom(Activity.class);
                // The parameter count must equal the words given, plus one for the Context slot.
                // The first method that fits this way is invoked.
                if (method.getName().equals(name) && types.length == words.size() + (takesContext ? 1 : 0)) {
                    List<Object> args = new ArrayList<>(words);
                    if (takesContext) {
                        args.add(0, activity);
                    }
                    result = method.invoke(bridge, args.toArray());
                    break;
                }
            }
            System.out.println(name + " -> " + result);
        }
    }
}
