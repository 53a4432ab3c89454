/*
 * Stand-in for Realm Java's io.realm.annotations.PrimaryKey (see io/realm/Realm.java): marks the field that
 * identifies a stored object; kept at run time, where the in-memory store reads it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
