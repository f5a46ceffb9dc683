#!/usr/bin/env bash
# Lays out the sources that are in the build: a tree of symbolic links to src/main/java, less the
# first-commit files the pom still lists in excluded.sources (so javac and kotlinc neither compile
# them nor find them on their source path). An entry may be a glob (Maven folds "$$" in the pom).
#   stage-sources.sh <src/main/java> <staged dir> "<excluded paths, whitespace-separated>"
set -euo pipefail
SRC=$(cd "$1" && pwd)
OUT=$2
rm -rf "$OUT"
mkdir -p "$(dirname "$OUT")"
cp -rs "$SRC" "$OUT"
for f in $3; do
  rm -f "$OUT"/$f
done
