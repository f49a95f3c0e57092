#!/usr/bin/env bash
# Builds the JNI stand-ins in stubs/native/<library>/ (C sources, and a LIBS file naming what to link)
# into lib<library>.so in the folder given as $1, with gcc for this machine.
set -euo pipefail
out="$1"; here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
for dir in "$here"/*/; do
  lib="$(basename "$dir")"
  ls "$dir"*.c >/dev/null 2>&1 || continue
  libs=""; [ -f "$dir/LIBS" ] && libs="$(cat "$dir/LIBS")"
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$dir"*.c $libs -lpthread
done
