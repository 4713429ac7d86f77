// Plain stand-in for the EaseMob chat SDK's MessageBody: the supertype of what a message carries.
package com.easemob.chat;

public abstract class MessageBody {
}
