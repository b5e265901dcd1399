// Stand-in for the Cocos2d-x JavaScript side: each script that reaches it is printed and kept, so a
// run or a test can read what JavaScript would have evaluated.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static int evalString(String value) {
        synchronized (scripts) {
            scripts.add(value);
        }
        System.out.println("JS> " + value);
        return 1;
    }
}
