package com.cytaren.proguard;

/**
 * Marks a class whose names must survive obfuscation because native code reaches it by name
 * (JNI field and method lookups).
 */
public interface NonObfuscateable
{
}
