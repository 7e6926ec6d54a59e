/*
 * Declares an empty public class with no fields or methods.
 */
package com.evnelia.icrm;

public class DataBindingTriggerClass {
}
