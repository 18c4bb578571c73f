#!/usr/bin/env bash
# Run by Maven (generate-sources): hard-links the sources of src/main/java into <build dir>/java,
# the source root that kotlinc and javac compile, leaving out the files named in the list
# (build/left-out.txt: one path below src/main/java a line; after a tab, why it is out).
set -euo pipefail
out=$(realpath -m "${1:-target}")/java list=$(realpath "${2:-build/left-out.txt}")
rm -rf "$out" && mkdir -p "$out"
cd src/main/java
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort |
  grep -vxFf <(cut -f1 "$list") | xargs cp --parents -l -t "$out"
