/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.dorvevan.util;

/**
 * A checked failure of the face crop (VolunteerActivity.cropFace).
 */
public class CustomException extends Exception {
    public CustomException(String message) {
        super(message);
    }
}
