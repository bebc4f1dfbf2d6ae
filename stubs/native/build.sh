#!/bin/sh
# Builds the stand-in of the native library "s2iopencv-lib" (see s2iopencv.c) for this machine:
#   stubs/native/build.sh <outdir>   ->   <outdir>/libs2iopencv-lib.so
# Needs gcc (CC overrides it) and a JDK for the JNI headers: $JAVA_HOME/include, else the JDK
# that holds javac.
set -e
if [ $# -ne 1 ]; then
    echo "usage: $0 <outdir>" >&2
    exit 2
fi
OUT=$1
HERE=$(cd "$(dirname "$0")" && pwd)
CC=${CC:-gcc}

JDK=
if [ -n "$JAVA_HOME" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
    JDK=$JAVA_HOME
elif command -v javac >/dev/null 2>&1; then
    JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
if [ -z "$JDK" ] || [ ! -f "$JDK/include/jni.h" ]; then
    echo "build.sh: no jni.h found (set JAVA_HOME to a JDK)" >&2
    exit 1
fi
# jni_md.h lives in the platform folder (linux, darwin ...)
MD=$(dirname "$(find "$JDK/include" -mindepth 2 -maxdepth 2 -name jni_md.h | head -n 1)")

mkdir -p "$OUT"
"$CC" -shared -fPIC -O2 -std=c99 -Wall -Wextra -Wno-unused-parameter \
    -I"$JDK/include" -I"$MD" \
    -o "$OUT/libs2iopencv-lib.so" "$HERE/s2iopencv.c" -lm
echo "built $OUT/libs2iopencv-lib.so"
