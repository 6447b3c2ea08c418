#!/usr/bin/env bash
# Compiles the given main-source files (and what they reference) into a private folder and
# prints only the errors in those files. For helpers working beside a running build.
# Usage: bash build/check.sh OUTDIR FILE...
set -u
cd "$(dirname "$0")/.."
out=$1; shift
mkdir -p "$out"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -proc:none -Xmaxerrs 100000 -implicit:none \
  -d "$out" -cp "$(cat target/cp.txt)" \
  -sourcepath src/main/java:stubs/java:target/generated-sources/r "$@" 2>&1 \
  | grep -A3 -F -f <(printf '%s\n' "$@" | sed 's|^\./||') | grep -v '^warning' 
