/*
 * Response model with no fields, so it carries no data of its own.
 */
package com.common.app.network.response;

public class Chat {
}
