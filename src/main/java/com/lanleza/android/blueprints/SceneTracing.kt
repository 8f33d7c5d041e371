/*
 * Contract requiring implementers to provide a traceThisContext method, nothing else.
 */
package com.lanleza.android.blueprints

interface SceneTracing {
    fun traceThisContext()
}
