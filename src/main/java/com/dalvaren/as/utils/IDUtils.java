package com.dalvaren.as.utils;

import java.util.UUID;

public class IDUtils {
    public static String getRandomUUID(){
        UUID uuid=UUID.randomUUID();
        return uuid.toString();
    }
}
