/*
 * Marker annotation kept at runtime so it can be read by reflection on methods; the field DAOs tag
 * their update methods with it.
 */
package com.dortaza.saver.model.managers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RemotableFieldType {
}
