/*
 * Two empty static nested classes with no fields or methods, usable only as distinct marker types.
 */
package com.valtarix.moa.contact.data;

public class ContactPlaceholders {

    public static class DepartmentPlaceholder{
    }

    public static class PersonPlaceholder {
    }
}
