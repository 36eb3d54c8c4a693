package com.ixsaren.persistency;

/**
 * An error answer of the API. The parsers create one per element; nothing reads it yet.
 */
public class ServerError {
}
