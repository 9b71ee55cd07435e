/*
 * Empty marker event; it carries no data, only its type for bus dispatch.
 */
package com.pelnovel.htct.core.events;

public class EndedTranslatingEvent {
}
