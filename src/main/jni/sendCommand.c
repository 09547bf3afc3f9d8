/*
 * libsendCommand: BaseStartAct loads this library in its static block.
 * No Java code calls its native methods, so the library defines none of them.
 */
