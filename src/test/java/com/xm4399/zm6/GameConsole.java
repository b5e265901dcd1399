package com.xm4399.zm6;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The game's start: AppActivity under Robolectric as its host, then the JavaScript side's part.
 * Each line of standard input is a bridge call, a static method of AppActivity and, where it takes
 * one, its string argument after a space. Scripts that reach JavaScript print as "JS> ...".
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    public static void main(String[] args) {
        System.exit(new JUnitCore().run(GameConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        GameHarness.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] call = line.trim().split(" ", 2);
            if (call[0].isEmpty()) {
                continue;
            }
            try {
                Method method = bridgeMethod(call[0]);
                Object result = method.getParameterCount() == 0 ? method.invoke(null)
                        : method.invoke(null, call.length > 1 ? call[1] : "");
                if (method.getReturnType() != void.class) {
                    System.out.println(call[0] + " -> " + result);
                }
            } catch (Exception e) {
                System.out.println(call[0] + " failed: " + e);
            }
            GameHarness.js();
        }
    }

    private static Method bridgeMethod(String name) throws NoSuchMethodException {
        for (Method method : AppActivity.class.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() <= 1) {
                return method;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
