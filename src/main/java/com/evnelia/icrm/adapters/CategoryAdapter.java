package com.evnelia.icrm.adapters;

/**
 * Created once by the application class and kept there; nothing reads it, so it holds nothing.
 */
public class CategoryAdapter {
}
