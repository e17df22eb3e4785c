/* Stand-in for the app's native library gsws_keys, which is not in the repository.
   LoginActivity loads it in a static block; no Java code declares a native method,
   so the library only has to exist and load. */
int gsws_keys_loaded = 1;
