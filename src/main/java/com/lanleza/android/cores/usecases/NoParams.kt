/*
 * Empty marker type passed as Params when a use case needs no input.
 */
package com.lanleza.android.cores.usecases

class NoParams
