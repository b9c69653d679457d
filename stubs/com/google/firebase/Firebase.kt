// Stand-in for the Firebase Android SDK (firebase-common-ktx): the `Firebase` receiver object its extension properties hang on.
package com.google.firebase

object Firebase
