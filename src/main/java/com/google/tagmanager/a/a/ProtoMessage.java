package com.google.tagmanager.a.a;

/**
 * Base of the messages ProtoPrinter prints; their public fields are the message's fields.
 */
public abstract class ProtoMessage {
}
