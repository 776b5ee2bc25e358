/*
 * Stand-in for ksoap2's SoapObject (org.ksoap2.serialization): the properties of a SOAP answer, by
 * name, with the two members the app calls. Nothing in the app makes one.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

    private final Map<String, Object> mProperties = new LinkedHashMap<String, Object>();

    public boolean hasProperty(String name) {
        return mProperties.containsKey(name);
    }

    public Object getProperty(String name) {
        if (!mProperties.containsKey(name)) {
            throw new RuntimeException("illegal property: " + name);
        }
        return mProperties.get(name);
    }
}
