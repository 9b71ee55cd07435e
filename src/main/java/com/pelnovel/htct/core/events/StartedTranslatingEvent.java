/*
 * Empty marker event; subscribers receive it by type alone, with no payload.
 */
package com.pelnovel.htct.core.events;

public class StartedTranslatingEvent {
}
