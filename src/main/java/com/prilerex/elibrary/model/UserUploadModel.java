package com.prilerex.elibrary.model;

/**
 * Answer of a book upload: its status and message.
 */
public class UserUploadModel extends ServerModel {
}
