/*
 * Empty event class that holds no data, so only its type distinguishes it.
 */
package com.drarara.data.eventbus

class VersionEvent
