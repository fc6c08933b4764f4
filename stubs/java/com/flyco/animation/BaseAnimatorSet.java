// Stand-in for FlycoAnimation's BaseAnimatorSet (not served by any registry): the app uses it only as a type.
package com.flyco.animation;

/**
 * Declares no members.
 */
public abstract class BaseAnimatorSet {
}
