#!/bin/sh
# Stands in for the keys of the support server and its repeater: makes with keytool the keys of
# the support server stand-in (supportserver.SupportServer) in <state folder>/keys.p12 - its TLS
# key (tls, CN=localhost), the repeater's key (ocmrepeater) and an update-signing key (kitsigner,
# for jarsigner) - and puts their certificates into the collector's trusted keystore
# <ORACLE_HOME>/ccr/config/default/trusted.jks, the repeater's under the alias ocm_rpt_key.
# Made again on each run.
#
# usage: make-keys.sh <state folder> [<ORACLE_HOME>]     (default ORACLE_HOME: the home/ beside stubs/)
set -e
STATE=${1:?usage: make-keys.sh <state folder> [<ORACLE_HOME>]}
OH=${2:-$(cd "$(dirname "$0")/../home" && pwd)}
STORE=$STATE/keys.p12
STOREPASS=supportserver     # SupportServer.STORE_PASSWORD
TRUSTED=$OH/ccr/config/default/trusted.jks
TRUSTPASS=ccrtrust          # TrustedKeystore.KEYSTORE_PASSWORD (oracle.sysman.ccr.util)
REPEATER=ocmrepeater        # the repeater's key name: the CN of its self-signed certificate

mkdir -p "$STATE" "$(dirname "$TRUSTED")"
rm -f "$STORE"
for key in "tls CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1" "$REPEATER CN=$REPEATER" "kitsigner CN=kitsigner"
do
    set -- $key
    alias=$1; dname=$2; shift 2
    keytool -genkeypair -keystore "$STORE" -storetype PKCS12 -storepass $STOREPASS -keypass $STOREPASS \
        -keyalg RSA -keysize 2048 -validity 3650 -alias $alias -dname "$dname" "$@"
done
for pair in tls:supportserver $REPEATER:ocm_rpt_key kitsigner:kitsigner
do
    alias=${pair%%:*}
    trusted=${pair#*:}
    keytool -exportcert -keystore "$STORE" -storepass $STOREPASS -alias $alias -file "$STATE/$alias.cer"
    keytool -delete -keystore "$TRUSTED" -storepass $TRUSTPASS -alias $trusted >/dev/null 2>&1 || true
    keytool -importcert -noprompt -keystore "$TRUSTED" -storetype JKS -storepass $TRUSTPASS \
        -alias $trusted -file "$STATE/$alias.cer"
    rm "$STATE/$alias.cer"
done
