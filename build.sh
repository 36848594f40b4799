#!/usr/bin/env bash
# Builds the app and runs all its tests; installs Debian's aapt and android-framework-res when missing.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -x /usr/bin/aapt ] || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
	apt-get update -q
	apt-get install -y -q aapt android-framework-res
fi
mvn -B test
