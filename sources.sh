#!/usr/bin/env bash
# Copies src/main/java into the build's source directory, less the files listed in
# excluded-sources.txt (one path under src/main/java a line; '#' starts a comment):
#   bash sources.sh BASEDIR OUT_DIR
set -euo pipefail
BASEDIR=$1
OUT=$2
rm -rf "$OUT"
cp -a "$BASEDIR/src/main/java" "$OUT"
n=0
while read -r f; do
  f=${f%%#*}; f=${f%"${f##*[![:space:]]}"}
  [ -n "$f" ] || continue
  rm -f "$OUT/$f"; n=$((n + 1))
done < "$BASEDIR/excluded-sources.txt"
echo "sources.sh: $(find "$OUT" -type f | wc -l) files in the build, $n left out (excluded-sources.txt)"
