package com.allaren.model;

import java.io.Serializable;

/**
 * Placeholder type for an error message. Screens only declare a field of it and read no member.
 */
public class MessageErr implements Serializable {
}
