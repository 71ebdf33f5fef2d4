/*
 * Declares one class in this package that adds no members.
 */
package kotlin.time

import d.y.c_2

/**
 * Everything this class offers is inherited from c_2.
 */
class DurationUnitKt : c_2()
