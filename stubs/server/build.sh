#!/bin/bash
# Builds the backend replacement (boss-api): compiles stubs/server/src into target/server-classes and,
# once, makes target/boss.jks (its TLS key; also the app JVM's trust store) naming every host of stubs/hosts.
# Usage, from the project root: bash stubs/server/build.sh <gson jar>
set -e
gson="$1"
rm -rf target/server-classes
mkdir -p target/server-classes
javac --release 17 -encoding UTF-8 -cp "$gson" -d target/server-classes stubs/server/src/com/lorretro/boss/*.java
if [ ! -f target/boss.jks ]; then
	san=$(awk '!/^#/ && NF >= 2 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' stubs/hosts)
	keytool -genkeypair -keystore target/boss.jks -storepass changeit -keypass changeit -alias boss \
		-keyalg RSA -keysize 2048 -validity 3650 -dname CN=boss-api -ext "SAN=$san"
fi
