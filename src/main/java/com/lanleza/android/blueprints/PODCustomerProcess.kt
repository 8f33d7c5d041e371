/*
 * Empty marker interface with no members; implementers only gain its type.
 */
package com.lanleza.android.blueprints

interface PODCustomerProcess
