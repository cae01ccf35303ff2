#!/usr/bin/env bash
# Builds the resource table with Debian's aapt so that every app resource keeps the id that the
# committed R.java gives it, unpacks the AARs' classes, and makes the stand-in server's keystore.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
R_JAVA=src/main/java/com/lorrora/android/quzufang/R.java
mkdir -p $T/classes $T/test-classes $T/aar

# AARs: classes into the class path, res/ and the package name for aapt.
res_dirs=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -q -o -p "$aar" classes.jar > $T/aar/test-classes.jar
  unzip -q -o $T/aar/test-classes.jar -d $T/test-classes -x 'META-INF/*'
done

# Pass 1: the names that the resources define.
rm -rf $T/aapt1 && mkdir -p $T/aapt1
aapt package -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I $FRAMEWORK -J $T/aapt1
defined=$(awk '/static final class/{t=$5} /public static final int [A-Za-z_0-9]+=/{split($5,a,"="); print t" "a[1]}' \
  $(find $T/aapt1 -name R.java) | sort -u)

# public.xml and ids.xml: R.java's numbers for the names defined.
mkdir -p $T/public-res/values
awk -v defined="$defined" '
  BEGIN { n = split(defined, d, "\n"); for (i = 1; i <= n; i++) have[d[i]] = 1 }
  /static final class/ { t = $5 }
  /public static final int [A-Za-z_0-9]+ = [0-9]+;/ {
    v = $NF; sub(";", "", v)
    if (t != "styleable" && have[t " " $5]) printf "  <public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", t, $5, v
  }' $R_JAVA > $T/public-entries
{ echo '<resources>'; cat $T/public-entries; echo '</resources>'; } > $T/public-res/values/public.xml
{ echo '<resources>'; sed -n 's/.*type="id" name="\([^"]*\)".*/  <item type="id" name="\1"\/>/p' $T/public-entries
  echo '</resources>'; } > $T/public-res/values/ids.xml

# Pass 2: the resource table and the libraries' R classes.
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/public-res -S src/main/res \
  "${res_dirs[@]}" -I $FRAMEWORK -F $T/resources.ap_ -J $T/generated-sources/r "${extra[@]}"
rm -f $T/generated-sources/r/com/lorrora/android/quzufang/R.java

# The stand-in server's TLS key, trusted by the test JVM.
if [ ! -f $T/stub-keystore.jks ]; then
  hosts=$(awk '!/^#/ && NF > 1 {for (i = 2; i <= NF; i++) printf ",dns:%s", $i}' stubs/hosts)
  keytool -genkeypair -keystore $T/stub-keystore.jks -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=dns:localhost,ip:127.0.0.1$hosts" \
    >/dev/null 2>&1
fi
