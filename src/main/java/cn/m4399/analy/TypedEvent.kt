/*
 * Event type that passes its buffer and type string straight to BaseEvent.
 */
package cn.m4399.analy

class TypedEvent(data: ByteArrayBuffer, type: String) :
  BaseEvent(data, type)
