// Stand-in for the uni-app runtime, which loads these plugins: the base of their option and result objects.
package io.dcloud.uts

annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject : UTSObject()
