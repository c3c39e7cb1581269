#!/usr/bin/env bash
# Puts the sources that are in the build into <dest>: every file under <src> except those that
# <list> names (the first-commit files not yet built, one path per line relative to <src>; lines
# starting with # are comments).
# Usage: sources.sh <src dir> <list> <dest>
set -euo pipefail
src=$1 list=$2 dest=$3
rm -rf "$dest"
mkdir -p "$dest"
cd "$src"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort \
  | grep -vxF -f <(grep -v '^#' "$list" | sed '/^$/d') \
  | xargs -r -d '\n' cp --parents -t "$dest"
