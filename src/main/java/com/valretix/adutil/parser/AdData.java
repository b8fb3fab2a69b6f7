package com.valretix.adutil.parser;

/** The ADX ads of a config ("AdData"); the managers only keep it, so it has no members yet. */
public class AdData {
}
