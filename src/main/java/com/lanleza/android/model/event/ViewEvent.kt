/*
 * Declares an empty class with no fields or methods.
 */
package com.lanleza.android.model.event

class ViewEvent{
}
