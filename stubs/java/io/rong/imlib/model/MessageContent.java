// Stand-in for RongCloud IMLib, which no registry serves: what a message carries.
package io.rong.imlib.model;

/**
 * Declares nothing, unlike RongCloud's MessageContent, which is Parcelable and makes each content
 * implement encode().
 */
public abstract class MessageContent {
}
