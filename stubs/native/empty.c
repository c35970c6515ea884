/* Stand-in for the native libraries the app loads but does not call here (fmod, Bugly, the MSA OAID SDK's msaoaidsec): empty. */
