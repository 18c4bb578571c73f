#!/usr/bin/env bash
# Run by Maven (generate-sources): hard-links the sources of src/main/java into target/java,
# the source root that kotlinc and javac compile, leaving out the files named in
# build/left-out.txt (one path below src/main/java a line; after a tab, why it is out).
set -euo pipefail
rm -rf target/java && mkdir -p target/java
cd src/main/java
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort |
  grep -vxFf <(cut -f1 ../../../build/left-out.txt | grep -v '^#') |
  xargs cp --parents -l -t ../../../target/java
