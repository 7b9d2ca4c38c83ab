/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.belmeza.carsclient.mapUtils;

public class MapQuery {
}
