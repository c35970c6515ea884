/* Stand-in for the native libraries the app loads but does not call here (fmod, the MSA OAID SDK's msaoaidsec): empty. */
