/*
 * Returns a new random UUID in its 36-character dashed text form.
 */
package com.dalvaren.as.utils;

import java.util.UUID;

public class IDUtils {
    public static String getRandomUUID(){
        return UUID.randomUUID().toString();
    }
}
