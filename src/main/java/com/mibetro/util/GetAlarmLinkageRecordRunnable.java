/*
 * Declares a public class that has no fields, methods or constructors.
 */
package com.mibetro.util;

public class GetAlarmLinkageRecordRunnable{ 
}
