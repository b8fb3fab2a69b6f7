package com.valretix.listener;

/** Called once a config sync has filled the config manager; the argument is the config JSON. */
public interface AdConfigRequestListener {
    void onFinished(String content);
}
