/*
 * An empty class with no fields, so an instance carries no data beyond its type.
 */
package com.lanleza.android.model.event

class BackActionEvent
