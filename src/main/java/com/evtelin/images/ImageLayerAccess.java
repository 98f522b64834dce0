/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evtelin.images;

class ImageLayerAccess {}
