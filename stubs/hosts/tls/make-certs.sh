#!/usr/bin/env bash
# These are the stand-in servers' own test certificates, used only by runs and tests.
# They are not the real service's certificates: a real build puts the issued client
# certificate in src/main/assets/clientble.p12 instead of the one made here.
#
# One-off: run from this folder (bash make-certs.sh); it needs only the JDK's keytool.
# Outputs (committed, so runs and tests do not need to run this):
#   server.p12      the stand-ins' server key pair (alias server, password changeit)
#   truststore.p12  trusts server.p12's certificate (password changeit)
#   clientble.p12   the client key pair (alias client, store and key password '<keystore-password>'),
#                   also copied to ../../../src/main/assets/clientble.p12
#   clients.p12     trusts clientble.p12's certificate; the log server requires a client
#                   certificate it trusts (password changeit)
set -euo pipefail
cd "$(dirname "$0")"

PW=changeit
CLIENT_PW='<keystore-password>'
DAYS=36500

rm -f server.p12 truststore.p12 clientble.p12 clients.p12 server.crt client.crt

keytool -genkeypair -storetype PKCS12 -keystore server.p12 -storepass "$PW" -keypass "$PW" \
  -alias server -keyalg RSA -keysize 2048 -validity "$DAYS" \
  -dname "CN=config.example" \
  -ext "SAN=dns:config.example,dns:test.service.example,dns:pre.service.example,dns:pro.service.example,dns:api.service.example,dns:localhost"

keytool -exportcert -storetype PKCS12 -keystore server.p12 -storepass "$PW" -alias server -rfc -file server.crt
keytool -importcert -noprompt -storetype PKCS12 -keystore truststore.p12 -storepass "$PW" \
  -alias server -file server.crt

keytool -genkeypair -storetype PKCS12 -keystore clientble.p12 -storepass "$CLIENT_PW" -keypass "$CLIENT_PW" \
  -alias client -keyalg RSA -keysize 2048 -validity "$DAYS" \
  -dname "CN=stand-in-client"

keytool -exportcert -storetype PKCS12 -keystore clientble.p12 -storepass "$CLIENT_PW" -alias client -rfc -file client.crt
keytool -importcert -noprompt -storetype PKCS12 -keystore clients.p12 -storepass "$PW" \
  -alias client -file client.crt

rm -f server.crt client.crt

mkdir -p ../../../src/main/assets
cp clientble.p12 ../../../src/main/assets/clientble.p12
