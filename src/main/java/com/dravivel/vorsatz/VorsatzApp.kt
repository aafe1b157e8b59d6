/*
 * Application subclass that adds no behaviour of its own.
 */
package com.dravivel.vorsatz

import android.app.Application

class VorsatzApp : Application()
