/*
 * Empty abstract root type whose subclasses are Java-serializable.
 */
package com.lorretro.app.bean;

import java.io.Serializable;

public abstract class Base implements Serializable{
}
