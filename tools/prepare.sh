#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aars,
# puts their classes into target/classes, makes R with Debian's aapt, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=()
pkgs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aar/$name
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
pkgs+=(com.evrovan.teemo.hmslibrary)
extra=$(IFS=:; echo "${pkgs[*]}")
# the server stand-in's certificate, which the app trusts through assets/cer (see README)
mkdir -p $T/standin $T/assets/cer
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
if [ ! -f $T/standin/cert.pem ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=127.0.0.1 \
        -addext subjectAltName=IP:127.0.0.1,DNS:localhost \
        -keyout $T/standin/key.pem -out $T/standin/cert.pem 2>/dev/null
fi
cp $T/standin/cert.pem $T/assets/cer/standin.cer
# the TCP long connection's BKS trust store (BasicTcpSocket.connectTls), holding the stand-in's
# certificate, opened with the password literal the code gives
BCPROV=${1:-$HOME/.m2/repository}/org/bouncycastle/bcprov-jdk15on/1.70/bcprov-jdk15on-1.70.jar
rm -f $T/assets/cacerts1029
keytool -importcert -noprompt -alias standin -file $T/standin/cert.pem -keystore $T/assets/cacerts1029 \
    -storetype BKS -storepass '<KEYSTORE_PASSWORD>' -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider \
    -providerpath "$BCPROV" >/dev/null
assets=(-A $T/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.evrovan.teemo.r1
android_merged_assets=$PWD/$T/assets
PROPS
# native stand-ins (stubs/native), loaded through java.library.path
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $T/native
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/teemoutil.c -o $T/native/libteemoutil.so
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/amrnb.c -lopencore-amrnb \
    -o $T/native/libpv_amr_nb_common_lib.so
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/imagepipeline.c -o $T/native/libimagepipeline.so
